/*
 * Declares the local store for user data: favorite workspaces read as a stream and patched one at
 * a time, and organizations fetched by team id or saved.
 */
package prilatia.net.optixapp.user;

import io.reactivex.Flowable;

import java.util.List;

import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.teams.model.Organization;

interface UserLocalDataStore {

    Flowable<List<Workspace>> getFavoriteWorkspaces();

    Workspace setFavoriteWorkspace(Workspace workspace);
    Workspace unFavoriteWorkspace(Workspace workspace);
    void saveFavoriteWorkspaces(List<Workspace> favorites);

    Flowable<Organization> getOrganization(int teamId);

    Flowable<Organization> saveOrganization(Organization organization);

}
