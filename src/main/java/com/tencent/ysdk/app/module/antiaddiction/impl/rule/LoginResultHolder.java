/*
 * Immutable bundle of the matched instruction event, the visitor login model and the login
 * callback, set once in the constructor and only read afterwards; nulls are stored as given.
 */
package com.tencent.ysdk.app.module.antiaddiction.impl.rule;

import com.tencent.ysdk.instruction.event.InstructionEvent;
import com.tencent.ysdk.login.callback.LoginCallback;

public class LoginResultHolder {

    private InstructionEvent event;

    private VisitorLoginModel visitorModel;

    private LoginCallback callback;

    public LoginResultHolder(InstructionEvent event, VisitorLoginModel model, LoginCallback callback){
        this.event = event;
        this.callback = callback;
        this.visitorModel = model;
    }

    public InstructionEvent getEvent() {
        return event;
    }

    public LoginCallback getCallback(){
        return callback;
    }

    public VisitorLoginModel getVisitorModel(){ return visitorModel; }
}
