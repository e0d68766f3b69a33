/*
 * Task whose execute passes its stored SessionListenerCallback to Engine.handleCallback while
 * holding Engine.lock.
 */
package com.appsee;

final class OwnerRunnable implements Task {
     @Override
     public void execute() {

        synchronized (Engine.lock) {
            Engine.handleCallback(owner);
        }
     }

      OwnerRunnable(SessionListenerCallback owner) {
         this.owner = owner;
     }

    final SessionListenerCallback owner;
}
