// Stand-in for the Appsee SDK's Rotation: screen orientation and display rotation.
package com.appsee;

enum Rotation {
    UNDEFINED, PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE, ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
}
