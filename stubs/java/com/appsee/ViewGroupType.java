// Stand-in for the Appsee SDK's ViewGroupType: groups of view classes the recorder tells apart.
package com.appsee;

enum ViewGroupType {
    BUTTON, MENU_BUTTON, IMAGE_BUTTON, CLICKABLE_CONTAINER, INTERACTIVE_BUTTON, INTERACTIVE_CONTROL, CONTAINER, TAB_BUTTON, TOGGLE,
    IMAGE_CONTAINER, IMAGE_VIEW, MENU, TEXT_VIEW
}
