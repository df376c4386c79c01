// Stand-in for the Ezviz EZUIKit play error (com.ezvizuikit.open.EZUIError), which no registry serves:
// an error string such as "UE006" (the codes ToolMonitorLiveActivity maps to messages) and an internal code.
package com.ezvizuikit.open;

public class EZUIError {
    private final String errorString;
    private final int internalErrorCode;

    public EZUIError(String errorString, int internalErrorCode) {
        this.errorString = errorString;
        this.internalErrorCode = internalErrorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public int getInternalErrorCode() {
        return internalErrorCode;
    }
}
