/*
 * Callbacks through which a list reports check-state changes, taps on a person's avatar or on a
 * group, message requests and person selection.
 */
package com.renrarix.xxt.ui.adapter;

import com.renrarix.xxt.data.entity.ABGroupEntity;
import com.renrarix.xxt.data.entity.PersonEntity;

public interface OnAbListener {
    void onNotifyCheckStatusChanged();

    void onClickAvatar(PersonEntity person);

    void onClickGroup(ABGroupEntity group);

    void onSendMessage(PersonEntity person);
    
    void onSelectPerson(PersonEntity person);
}
