package cn.com.milera.huawo.gui.activity;
// LOCAL PLACEHOLDER, NOT COMMITTED (p15 writes the real one)
public class MyIncomeActivity extends android.app.Activity {
}
