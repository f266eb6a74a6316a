/*
 * Callback a dialog invokes when its user closes it, passing a confirm flag.
 */
package app.dialog;

public interface CancelListener {
    void onCancel(Boolean confirm);
}
