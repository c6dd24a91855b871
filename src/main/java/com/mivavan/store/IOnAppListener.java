/*
 * Callback contract with one method, load, that receives a single App.
 */
package com.mivavan.store;

import com.mivavan.store.model.App;

public interface IOnAppListener {
    public void load(App app);
}
