/*
 * Mirrors a Gson payload shaped as response, then organizations, then a list of {organization,
 * members} entries. It flattens that payload into Organization objects, copying each entry's
 * members list onto its organization.
 */
package prilatia.net.optixapp.teams.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.connect.directory.Member;

public class TeamDirectoryResponse {

  @Expose
  @SerializedName("response")
  private final Wrapper response;

  public TeamDirectoryResponse(Wrapper response) {
    this.response = response;
  }

  /**
   * An absent "response" gives an empty list. A present response goes through getTeamDirectory,
   * which iterates teams without a null check.
   */
  public List<Organization> getTeams() {
    if (response == null) {
      return new ArrayList<>();
    }

    return response.getTeamDirectory();
  }

  public static final class Wrapper {

    @Expose
    @SerializedName("organizations")
    private final List<TeamWrapper> teams;

    /**
     * Mutates each Organization by assigning its members, so the returned objects share the
     * wrappers' member lists; the payload order is kept.
     */
    private List<Organization> getTeamDirectory() {
      ArrayList<Organization> list = new ArrayList<>();
      for (TeamWrapper wrapper : teams) {
        Organization team = wrapper.team;
        team.members = wrapper.members;
        list.add(team);
      }

      return list;
    }

    public Wrapper(List<TeamWrapper> teams) {
      this.teams = teams;
    }
  }

  public static final class TeamWrapper {
    @Expose
    @SerializedName("organization")
    private final Organization team;

    @Expose
    @SerializedName("members")
    public List<Member> members;

    public TeamWrapper(Organization team, List<Member> members) {
      this.team = team;
      this.members = members;
    }
  }
}
