package com.syrotro.gcloud.msdk.api;

/**
 * Stand-in for the MSDK core's result class, which is outside this project: a method id and a
 * return code.
 */
public class MSDKRet {
    public int methodNameID;
    public int retCode;

    public MSDKRet(int methodNameID, int retCode) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
    }

    @Override
    public String toString() {
        return "MSDKRet{methodNameID=" + methodNameID + ", retCode=" + retCode + "}";
    }
}
