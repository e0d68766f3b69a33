// Stand-in for the Appsee SDK's Task: a unit of SDK work that may throw.
package com.appsee;

interface Task {
    void execute() throws Exception;
}
