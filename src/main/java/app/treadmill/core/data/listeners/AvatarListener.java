package app.treadmill.core.data.listeners;

/**
 * Called after the user's avatar and cover were replaced, from MediaHelper.updateCover.
 */
public interface AvatarListener {
    void onAvatarChanged();
}
