/*
 * Holds a label and a raw item list that starts out empty.
 */
package com.wa.sdk.fb.user;

import java.util.ArrayList;
import java.util.List;

/*package*/ class AccountInfoHolder {

    /*package*/ AccountInfoHolder() {
        this.items = new ArrayList();
    }

    List items;
    String label;
}
