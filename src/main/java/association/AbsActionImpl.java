package association;

/**
 * The bridge between the pay SDK and the account SDK: HLAccountSDK sets the callback after login,
 * HLPaySDK calls the actions, which do nothing (or give null) while no callback is set.
 */
public class AbsActionImpl implements AbsActionInterface {

    /**
     * Created on the first getInstance() call. The account SDK and the pay SDK share this one
     * bridge.
     */
    private static AbsActionImpl instance;

    private AbsActionInterface actionCallback;

    public static AbsActionImpl getInstance() {
        if (instance == null) {
            instance = new AbsActionImpl();
        }
        return instance;
    }

    /**
     * A later call replaces the callback. Passing null turns every action back into a no-op.
     */
    public void setActionCallback(AbsActionInterface actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public void BindPhoneAction() {
        if (actionCallback != null) {
            actionCallback.BindPhoneAction();
        }
    }

    @Override
    public void RealNameAction() {
        if (actionCallback != null) {
            actionCallback.RealNameAction();
        }
    }

    @Override
    public void RealNameCloseAction() {
        if (actionCallback != null) {
            actionCallback.RealNameCloseAction();
        }
    }

    @Override
    public String getRealNameInfo() {
        // Returns null both when no callback is set and when the callback itself returns null, so
        // a caller cannot tell these apart.
        return actionCallback == null ? null : actionCallback.getRealNameInfo();
    }
}
