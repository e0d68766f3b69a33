/*
 * Contract between the directory list screen and its view model. The view model loads members and
 * clears its disposables, while the view shows refresh state, members or errors.
 */
package prilatia.net.optixapp.connect.directory;

import java.util.List;

import prilatia.net.optixapp.utilities.Lifecycle;

public interface DirectoryLifeCycle {

    interface View extends Lifecycle.View{

        void showRefreshing(boolean refreshing);

        void showListOfMembers(List<Member> members);

        void showErrorMessage(Throwable error);

    }

    interface ViewModel extends Lifecycle.ViewModel{

        void loadMembers();

        void clearDisposable();

    }
}
