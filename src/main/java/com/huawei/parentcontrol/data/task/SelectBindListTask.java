/*
 * Returns the list of bound accounts as this task's run result, read through the
 * BindInfosProviderHelper singleton with the application-wide context. It holds no state of its
 * own.
 */
package com.huawei.parentcontrol.data.task;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.helper.CallbackTasker;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;

import java.util.List;

public class SelectBindListTask extends CallbackTasker<List<AccountInfo>> {
    @Override
    public List<AccountInfo> run() {
        BindInfosProviderHelper bindInfosProviderHelper = BindInfosProviderHelper.getInstance();
        return bindInfosProviderHelper.getBindingInfos(GlobalContextHelper.getAppContext());
    }
}
