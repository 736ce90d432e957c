// Stand-in for the maker's host app (sln.app), which can't be had: what the host chains and takes.
package sln.app.action;

public interface Action {
    void take();

    enum Status { INIT, LOOKUP, AFTERLOOKUP, ACTION, AFTERACTION, FINISH, DONE, PASSED, NAN }
}
