/*
 * Task that empties the owning session's roots list while holding the session's lock.
 */
package com.appsee;

class ClearListTask implements Task {

    final Session owner;

    @Override
    public void execute() throws Exception {
        synchronized (owner.lock) {
            owner.roots.clear();
        }
    }

    ClearListTask(Session owner) {
        this.owner = owner;
    }
}
