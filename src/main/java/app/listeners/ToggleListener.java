/*
 * Callback that receives an enabled or disabled state.
 */
package app.listeners;

public interface ToggleListener {
    public void onToggle(boolean enabled);
}
