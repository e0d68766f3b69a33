/*
 * Keeps user data in memory: the favorite-workspace list and organizations keyed by id. Reads wrap
 * the value in an Optional holder and pass that holder through filterStaleObjects(), so the
 * transformer gets its isUpToDate and getObject rather than a bare value. Organizations share one
 * map-backed holder with a three-minute lifetime, and its lookups set a team id under a lock.
 */
package prilatia.net.optixapp.user;

import android.support.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.persistence.InMemoryCache;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.PersistenceUtil;

class UserPersistenceCache extends InMemoryCache implements UserLocalDataStore {

  /**
   * Has no expiry: it is up to date exactly while a non-null list is held, which first happens
   * when saveFavoriteWorkspaces stores one.
   */
  private final Optional<List<Workspace>> favoriteWorkspaces = new Optional<List<Workspace>>() {
    @Override public boolean isUpToDate() {
      return favoriteWorkspaces.getObject() != null;
    }
  };
  private final OrganizationsOptional organizationsOptional = new OrganizationsOptional();

  public UserPersistenceCache(PersistenceUtil preferences) {
  }

  @Override public Flowable<List<Workspace>> getFavoriteWorkspaces() {
    return Flowable.fromCallable(new Callable<Optional<List<Workspace>>>() {
      @Override public Optional<List<Workspace>> call() throws Exception {
        return favoriteWorkspaces;
      }
    })
        .compose(filterStaleObjects());
  }

  /**
   * The flag is set on the passed object even when no list is cached; contains uses Workspace
   * equality, so an equal workspace already in the list blocks a duplicate.
   */
  @Override public Workspace setFavoriteWorkspace(Workspace workspace) {
    workspace.isFavorite = true;
    // If we have the list cached, modify it in memory
    if(favoriteWorkspaces.isUpToDate() && !favoriteWorkspaces.getObject().contains(workspace)) {
      favoriteWorkspaces.getObject().add(workspace);
    }
    return workspace;
  }

  /**
   * remove takes out only the first element equal to workspace.
   */
  @Override public Workspace unFavoriteWorkspace(Workspace workspace) {
    workspace.isFavorite = false;
    // If we have the list cached, modify it in memory
    if(favoriteWorkspaces.isUpToDate() && favoriteWorkspaces.getObject().contains(workspace)) {
      favoriteWorkspaces.getObject().remove(workspace);
    }
    return workspace;
  }

  @Override public void saveFavoriteWorkspaces(List<Workspace> favorites) {
    favoriteWorkspaces.setObject(favorites);
  }

  @Override public Flowable<Organization> getOrganization(int teamId) {
    // Each lookup carries its own team id, so the staleness check and getObject both read that
    // team's entry.
    final Optional<Organization> entry = new Optional<Organization>() {
      @Override public boolean isUpToDate() {
        return organizationsOptional.isUpToDate(teamId);
      }

      @Override public Organization getObject() {
        return organizationsOptional.getObject(teamId);
      }
    };
    return Flowable.just(entry)
        .compose(filterStaleObjects())
        .subscribeOn(Schedulers.computation());
  }

  /**
   * The organization is stored only when the returned Flowable is subscribed, on the computation
   * scheduler, so calling this without subscribing stores nothing.
   */
  @Override @NonNull public Flowable<Organization> saveOrganization(final Organization organization) {
    return Flowable.fromCallable(new Callable<Organization>() {
      @Override public Organization call() throws Exception {
        organizationsOptional.setObject(organization);
        return organization;
      }
    })
        .subscribeOn(Schedulers.computation());
  }

  private final class OrganizationsOptional extends TimestampedOptional<Organization> {
    private final Map<String, Organization> values = new HashMap<>(); // Guarded by this holder.
    private String teamId = null;

    OrganizationsOptional() {
      // Three minutes gives the inherited check a lifetime of 180,000 ms.
      super(TimeUnit.MINUTES.toMillis(3));
    }

    /**
     * Changes the shared teamId, so it is called only from the synchronized overloads, which set
     * and read it under one lock.
     */
    OrganizationsOptional withTeamId(int teamId) {
      this.teamId = String.valueOf(teamId);
      return this;
    }

    @Override public boolean isUpToDate() {
      // Both the inherited check and the key must pass. Before any lookup teamId is null, and
      // setObject never stores a null key, so this returns false.
      return super.isUpToDate() && values.containsKey(teamId);
    }

    synchronized boolean isUpToDate(int teamId) {
      return withTeamId(teamId).isUpToDate();
    }

    synchronized Organization getObject(int teamId) {
      return withTeamId(teamId).getObject();
    }

    @Override public synchronized void setObject(Organization obj) {
      // Keyed by organizationId while reads use the team id, so getOrganization(42) finds an
      // organization saved with organizationId 42.
      values.put(String.valueOf(obj.organizationId), obj);
    }

    @Override public Organization getObject() {
      return values.get(teamId);
    }
  }
}
