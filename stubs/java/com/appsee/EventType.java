// Stand-in for the Appsee SDK's EventType: kinds of interaction events a session records.
package com.appsee;

enum EventType {
    CLICK, INPUT, LIST_ITEM, SEEK, TOGGLE, SCROLL, SWIPE, BACK_KEY, THROTTLED, NON_REPEATING, NETWORK, NETWORK_OFFLINE
}
