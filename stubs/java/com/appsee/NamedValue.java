// Stand-in for the Appsee SDK's NamedValue: a name with a number.
package com.appsee;

class NamedValue {
    String name;
    int value;
}
