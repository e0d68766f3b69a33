// Stand-in for the Appsee SDK's Task: a unit of SDK work that may throw; implementers write either run() or execute().
package com.appsee;

interface Task {
    default void run() throws Exception {
        execute();
    }

    default void execute() throws Exception {
        run();
    }
}
