package star.clustersquad.contexts;

import android.content.Context;

/**
 * A screen that the app keeps as its current one (MainMenuActivity.g_BaseActivity).
 */
public interface IBaseActivity {
    Context getContext();
}
