package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.CommentPageData;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.internet.DrawingListOperator;
import cn.com.milera.huawo.internet.DrawingUploadOperator;
import cn.com.milera.huawo.internet.LoginOperator;
import cn.com.milera.huawo.internet.NewUserOperator;
import cn.com.milera.huawo.internet.PhotoUploadOperator;
import cn.com.milera.huawo.internet.SMSOperator;
import cn.com.milera.huawo.model.Comment;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.LoginInfo;
import cn.com.milera.huawo.viewmodel.CommentView;
import cn.com.milera.huawo.viewmodel.DrawingListView;
import cn.com.milera.huawo.viewmodel.LoginView;
import cn.com.milera.huawo.viewmodel.StartingPageView;

import com.milera.huawo.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The older tree's presenters as its screens drive them, on the program's Application as their
 * DataManager and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPresentersTest {

    private static final String CELL = "13800000001";
    private static final String PASSWORD = "secret1";

    private DataManager mDataManager;
    private int mUserId;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        mDataManager = (DataManager) RuntimeEnvironment.getApplication();
        new SMSOperator(CELL).doRequest();
        mUserId = new NewUserOperator(CELL, PASSWORD, StandInServer.smsCode(CELL)).doRequest().getId();
    }

    @Test
    public void logInKeepsTheUserAndTheDataSurvivesALoad() throws Exception {
        Calls login = new Calls();
        new LoginPresenterImpl(mDataManager, view(LoginView.class, login)).login(CELL, PASSWORD);
        login.await("navigateToHome");
        assertTrue(mDataManager.getAppData().isLoggedIn());
        assertEquals(mUserId, mDataManager.getAppData().getCurrentUser().getId());

        // what is only in memory is lost; a load brings back what was saved
        mDataManager.getAppData().setLoggedIn(null, null);
        Calls start = new Calls();
        new StartingPagePresenterImpl(mDataManager, view(StartingPageView.class, start)).loadData();
        start.await("navigateToHome");
        assertEquals(mUserId, mDataManager.getAppData().getCurrentUser().getId());
    }

    @Test
    public void aRefusedLogInReachesTheErrorPath() throws Exception {
        Calls login = new Calls();
        new LoginPresenterImpl(mDataManager, view(LoginView.class, login)).login(CELL, "wrong");
        Object[] toast = login.await("showToastMessage");
        assertEquals(400, toast[0]);
        assertEquals("手机号或密码错误", toast[2]);
        assertTrue(login.names.contains("hideProgress"));
        assertFalse(login.names.contains("navigateToHome"));
        assertFalse(mDataManager.getAppData().isLoggedIn());
    }

    @Test
    public void aDrawingListLoadsItsNextPage() throws Exception {
        String token = new LoginOperator(new LoginInfo(CELL, PASSWORD)).doRequest().getToken();
        File image = image();
        new PhotoUploadOperator(image.getPath(), token).doRequest();
        for (int i = 0; i < 12; i++) {
            new DrawingUploadOperator(1, image.getPath(), token, null).doRequest();
        }

        Calls list = new Calls();
        DrawingListPresenterImpl presenter = new DrawingListPresenterImpl(mDataManager,
                view(DrawingListView.class, list), DrawingListOperator.SELECTED_DRAWINGS_URL_V2);
        presenter.refreshDrawings();
        List<?> first = (List<?>) list.await("setDrawingList")[0];
        assertEquals(10, first.size());
        presenter.loadMoreDrawings();
        List<?> second = (List<?>) list.await("addDrawingList")[0];
        assertEquals(2, second.size());
        assertEquals(1, ((Drawing) second.get(1)).getId());

        // the last page had no next one
        list.names.clear();
        presenter.loadMoreDrawings();
        assertEquals("[refreshComplete]", list.names.toString());
    }

    @Test
    public void aPostedCommentIsListed() throws Exception {
        Calls login = new Calls();
        new LoginPresenterImpl(mDataManager, view(LoginView.class, login)).login(CELL, PASSWORD);
        login.await("navigateToHome");
        String token = mDataManager.getAppData().getToken();
        File image = image();
        new PhotoUploadOperator(image.getPath(), token).doRequest();
        new DrawingUploadOperator(1, image.getPath(), token, null).doRequest();
        Drawing drawing = new DrawingListOperator(DrawingListOperator.NEWEST_DRAWINGS_URL, token).doRequest()
                .getResultArray().get(0);
        CommentPageData page = new CommentPageData();
        page.setDrawing(drawing);
        mDataManager.getAppData().setCommentPageData(page);

        Calls comments = new Calls();
        new CommentPresentImpl(mDataManager, view(CommentView.class, comments)).replyComment(null, "画得真好");
        List<?> listed = (List<?>) comments.await("setCommentList")[0];
        assertEquals(1, listed.size());
        Comment comment = (Comment) listed.get(0);
        assertEquals("画得真好", comment.getContent());
        assertEquals(mUserId, comment.getUser().getId());
        assertNull(comment.getTo());
    }

    private static File image() throws Exception {
        File file = File.createTempFile("drawing", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private static <T> T view(Class<T> type, Calls calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, calls);
    }

    /** A screen of the presenter: records what it is told, in order, with the last arguments of each. */
    private static final class Calls implements InvocationHandler {
        final List<String> names = new ArrayList<>();
        final Map<String, Object[]> last = new HashMap<>();

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "view";
            }
            names.add(method.getName());
            last.put(method.getName(), args);
            return method.getReturnType() == boolean.class ? false : null;
        }

        /** Runs the main looper until the presenter has called name; its arguments. */
        Object[] await(String name) {
            Screens.waitUntil(name + " after " + names, () -> last.containsKey(name));
            return last.get(name);
        }
    }
}
