/*
 * Pairs a specialty string with a count, both marked for Gson.
 */
package prilatia.net.optixapp.teams.model

import com.google.gson.annotations.Expose

data class Specialty(
        @Expose
        val specialty:String,
        @Expose
        val count:Int){

}
