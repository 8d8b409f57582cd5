/*
 * Drives the login, starting-page and drawing-list presenters through their view interfaces and
 * checks both the calls they make on those views and the login state left in the DataManager. Each
 * view is a dynamic proxy backed by a Calls recorder, which keeps the name of every call in order
 * and the arguments of the latest call of each name. A test calls a presenter and then awaits a
 * view call by name. The await runs the main looper until the presenter has made that call, so
 * asynchronous results are seen without sleeping on a fixed delay.
 */
package cn.com.milera.huawo.presenter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.activity.OlderScreens;
import cn.com.milera.huawo.internet.DrawingListOperator;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.viewmodel.DrawingListView;
import cn.com.milera.huawo.viewmodel.LoginView;
import cn.com.milera.huawo.viewmodel.StartingPageView;

import com.milera.huawo.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older tree's presenters as its screens drive them, on the program's Application as their
 * DataManager and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPresentersTest {

    /**
     * Taken fresh from OlderScreens before each test; every presenter in a test shares it, so a
     * later presenter sees what an earlier one stored.
     */
    private DataManager mDataManager;
    private OlderScreens.Account mMe;

    @Before
    public void setUp() throws Exception {
        // Each test signs in as this same account, so a test must not leave the account changed
        // for the next one.
        mDataManager = OlderScreens.dataManager();
        mMe = OlderScreens.account();
    }

    @Test
    public void logInKeepsTheUserAndTheDataSurvivesALoad() throws Exception {
        Calls login = new Calls();
        new LoginPresenterImpl(mDataManager, view(LoginView.class, login)).login(mMe.cell, OlderScreens.PASSWORD);
        // Blocks until the presenter navigates home, which is when the user has been stored.
        login.await("navigateToHome");
        assertTrue(mDataManager.getAppData().isLoggedIn());
        assertEquals(mMe.id, mDataManager.getAppData().getCurrentUser().getId());

        // what is only in memory is lost; a load brings back what was saved
        mDataManager.getAppData().setLoggedIn(null, null);
        Calls start = new Calls();
        // A new starting-page presenter on the same DataManager must read the user back from what
        // the login saved, because the in-memory user was just cleared.
        new StartingPagePresenterImpl(mDataManager, view(StartingPageView.class, start)).loadData();
        start.await("navigateToHome");
        assertEquals(mMe.id, mDataManager.getAppData().getCurrentUser().getId());
    }

    @Test
    public void aRefusedLogInReachesTheErrorPath() throws Exception {
        Calls login = new Calls();
        new LoginPresenterImpl(mDataManager, view(LoginView.class, login)).login(mMe.cell, "wrong");
        // The toast's first argument is the status code and its third is the message text; the
        // second is not checked.
        Object[] toast = login.await("showToastMessage");
        assertEquals(400, toast[0]);
        assertEquals("手机号或密码错误", toast[2]);
        // The progress shown for the request is hidden on the failure path as well, and no user is
        // kept.
        assertTrue(login.names.contains("hideProgress"));
        assertFalse(login.names.contains("navigateToHome"));
        assertFalse(mDataManager.getAppData().isLoggedIn());
    }

    @Test
    public void aDrawingListLoadsItsNextPage() throws Exception {
        int photoId = OlderScreens.photo(mMe).getId();
        // Twelve drawings on one photo, with firstId the earliest, so two pages of ten are needed.
        int firstId = OlderScreens.drawing(mMe, photoId);
        for (int i = 1; i < 12; i++) {
            OlderScreens.drawing(mMe, photoId);
        }

        Calls list = new Calls();
        DrawingListPresenterImpl presenter = new DrawingListPresenterImpl(mDataManager,
                view(DrawingListView.class, list), DrawingListOperator.getInitialUrlUserDrawing(mMe.id, 0, 10));
        presenter.refreshDrawings();
        List<?> first = (List<?>) list.await("setDrawingList")[0];
        // Twelve drawings in pages of ten give 10 on the first page and the remaining 2 on the
        // second.
        assertEquals(10, first.size());
        presenter.loadMoreDrawings();
        List<?> second = (List<?>) list.await("addDrawingList")[0];
        assertEquals(2, second.size());
        // The earliest drawing comes last on the second page, so the list runs newest first.
        assertEquals(firstId, ((Drawing) second.get(1)).getId());

        // the last page had no next one
        list.names.clear();
        // No looper run happens before the assert, so the presenter must answer at once with only
        // refreshComplete when there is no further page.
        presenter.loadMoreDrawings();
        assertEquals("[refreshComplete]", list.names.toString());
    }

    @SuppressWarnings("unchecked")
    private static <T> T view(Class<T> type, Calls calls) {
        // Every method of the interface, Object's included, is routed to the recorder.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, calls);
    }

    /** A screen of the presenter: records what it is told, in order, with the last arguments of each. */
    private static final class Calls implements InvocationHandler {
        final List<String> names = new ArrayList<>();
        final Map<String, Object[]> last = new HashMap<>();

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Object's own methods answer here and are not recorded: equals compares identity,
            // hashCode uses the identity hash, and toString gives "view".
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "view";
            }
            // names keeps each call in order, repeats included, while last keeps only the
            // arguments of the most recent call of each name.
            names.add(method.getName());
            last.put(method.getName(), args);
            // A view method that returns boolean gets false; every other return type gets null.
            return method.getReturnType() == boolean.class ? false : null;
        }

        /** Runs the main looper until the presenter has called name; its arguments. */
        Object[] await(String name) {
            // The timeout message lists the calls seen so far, which shows where the presenter
            // stopped.
            Screens.waitUntil(name + " after " + names, () -> last.containsKey(name));
            // This is null for a method that takes no arguments, because the proxy passes null
            // args in that case.
            return last.get(name);
        }
    }
}
