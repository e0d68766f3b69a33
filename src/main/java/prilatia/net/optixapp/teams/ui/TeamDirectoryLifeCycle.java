/*
 * Contract between the team directory screen and its view model: the view model loads teams, and
 * the view shows the list, a refreshing state or an error.
 */
package prilatia.net.optixapp.teams.ui;

import java.util.List;

import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface TeamDirectoryLifeCycle {

    interface ViewModel extends Lifecycle.ViewModel {
        void loadTeams();
    }

    interface View extends Lifecycle.View {
        void showListOfTeamsList(List<Organization> teams);
        void showRefreshing(boolean refreshing);

        void showErrorMessage(Throwable throwable);
    }
}
