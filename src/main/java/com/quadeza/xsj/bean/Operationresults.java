package com.quadeza.xsj.bean;

/**
 * 服务器操作结果
 */
public class Operationresults {
    private boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
