package association;

/**
 * Actions the account SDK offers to the pay SDK.
 */
public interface AbsActionInterface {

    void BindPhoneAction();

    void RealNameAction();

    void RealNameCloseAction();

    /**
     * May return null. AbsActionImpl also returns null while no callback is set.
     */
    String getRealNameInfo();
}
