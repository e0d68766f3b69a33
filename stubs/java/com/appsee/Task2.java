// Stand-in for the Appsee SDK's Task2: a unit of SDK work that may throw; implementers write either run() or execute().
package com.appsee;

interface Task2 {
    default void run() throws Exception {
        execute();
    }

    default void execute() throws Exception {
        run();
    }
}
