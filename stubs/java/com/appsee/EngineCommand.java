// Stand-in for the Appsee SDK's EngineCommand: commands the SDK's worker thread carries out.
package com.appsee;

enum EngineCommand {
    END_SESSION
}
