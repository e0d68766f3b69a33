/*
 * Pairs a skill string with a count, both marked for Gson.
 */
package prilatia.net.optixapp.teams.model

import com.google.gson.annotations.Expose

data class Skill(
        @Expose
        val skill:String,
        @Expose
        val count:Int){


}
