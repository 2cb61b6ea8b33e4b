package app.friends;

import android.view.View;
import android.view.ViewGroup;

import com.drabevik.treadmill.screens.main.MainActivity;

import app.display.DisplayHelper;
import app.navigation.AppNavigator;

/**
 * Shared show and hide life cycle for panels. Subclasses override only the hooks they need and
 * must supply scrollToTop.
 */
public abstract class BasePanel {

    public MainActivity activity;
    public ViewGroup container;
    public DisplayHelper displayHelper;

    public BasePanel(MainActivity _activity, ViewGroup _container) {
        activity = _activity;
        container = _container;
        displayHelper = AppNavigator.getInstance().imageCache;
    }

    public void showContainer(boolean revert) {
        // Only a GONE container is made visible, so an INVISIBLE one stays hidden.
        if (container.getVisibility() == View.GONE) {
            container.setVisibility(View.VISIBLE);
        }
        // revert raises the container above its siblings.
        if (revert) {
            container.bringToFront();
        }
    }

    /**
     * Shows the panel. showContainer does the work; subclasses override onShow or showContainer.
     */
    public void show(boolean revert) {
        onShow(revert);
    }

    public void onShow(boolean revert) {
        showContainer(revert);
    }

    /**
     * Hides the panel when another tab takes its place.
     */
    public void hide() {
        container.setVisibility(View.GONE);
        onExit();
    }

    public void onHide() {}

    /**
     * Lets the panel take taps again once a login or logout it started has finished.
     */
    public void resetClickState() {}

    /**
     * By default, leaving a panel is the same as hiding it.
     */
    public void onLeave() {
        onHide();
    }

    public void onEnter() {

    }

    public void onExit() {

    }

    public abstract void scrollToTop();
}
