package cn.com.milera.huawo.gui.activity;
// LOCAL PLACEHOLDER, NOT COMMITTED (p15 writes the real one)
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
public class ImagePickActivity extends Activity {
    public static Intent getIntent(Context c, int w, int h) { return new Intent(c, ImagePickActivity.class); }
}
