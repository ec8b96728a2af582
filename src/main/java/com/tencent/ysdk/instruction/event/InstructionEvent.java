/*
 * Carries one instruction as a result object. The constructor copies each field out of a
 * SingleInstructionModel, renaming msg to msg2, adds the caller's source tag and sets the
 * inherited ret to 0. The source tag and rule name are private and fixed after construction, while
 * the other fields are public and mutable.
 */
package com.tencent.ysdk.instruction.event;

import androidx.annotation.NonNull;

import com.tencent.ysdk.instruction.model.SingleInstructionModel;
import com.tencent.ysdk.framework.model.BaseRet;

public class InstructionEvent extends BaseRet {
    public int type;
    public String title;
    public String msg2;
    public String url;
    public int modal;
    public String ruleFamily;
    private String sourceTag;
    private String ruleName;

    public InstructionEvent(@NonNull SingleInstructionModel instructionModel, String sourceTag) {
        this.type = instructionModel.getType();
        this.title = instructionModel.getTitle();
        this.msg2 = instructionModel.getMsg();
        this.url = instructionModel.getUrl();
        this.modal = instructionModel.getModal();
        this.ruleFamily = instructionModel.getRuleFamily();
        this.sourceTag = sourceTag;
        this.ruleName = instructionModel.getRuleName();
        this.ret = 0;
    }

    public String getSourceTag() {
        return this.sourceTag;
    }

    public String getRuleName() {
        return this.ruleName;
    }
}
