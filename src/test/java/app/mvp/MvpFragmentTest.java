/*
 * Adds a page to an activity that is only created, not started, and then destroys the activity.
 * The test passes as long as teardown does not throw.
 */
package app.mvp;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MvpFragmentTest {

    /**
     * The smallest MvpFragment, with a base presenter built over the page itself.
     */
    public static class Page extends MvpFragment<Object, BasePresenter<Object>> {
        @Override
        protected BasePresenter<Object> createPresenter() {
            return new BasePresenter<>(this);
        }
    }

    @Test
    public void pageDestroyedBeforeItsViewWasMadeClosesCleanly() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Page()).commitNow();
        host.destroy();
    }
}
