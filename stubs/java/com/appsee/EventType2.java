// Stand-in for the Appsee SDK's EventType2: kinds of screens a session reports.
package com.appsee;

enum EventType2 {
    SCREEN, MENU, ALERT, LOGIN
}
