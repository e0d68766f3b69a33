// Stand-in for the Appsee SDK's ScreenType: kinds of screens a session reports.
package com.appsee;

enum ScreenType {
    SCREEN, MENU, ALERT, LOGIN
}
