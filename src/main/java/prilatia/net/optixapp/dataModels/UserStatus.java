package prilatia.net.optixapp.dataModels;

/**
 * Status codes are compared against both userStatus and memberStatus.
 */
public final class UserStatus
{
	public static final int ACTIVE = 1;
	public static final int PENDING = 2;
	public static final int DELETED = 3;
	public static final int LEADING = 5;
	public static final int NOT_FOUND = -1;

	public int userId;
	public int memberId;
	public int memberStatus;
	public int userStatus;
	public boolean userTermsOk = false;


	/**
	 * @return true if the user is a member of the organization and neither the user
	 *          nor the membership is deleted.
	 */
	public boolean isValidOrganizationMember()
	{
    	return userId > 0									// is an user
	    	&& memberId > 0									// is part of the org
    		&& userStatus != DELETED 						// not deleted
	    	&& memberStatus != DELETED;						// not deleted
	}
	
	
	/**
	 * @return whether the user's status is pending.
	 */
	public boolean isPendingOptixUser()
	{
		// Any other value, including NOT_FOUND, returns false.
		return userStatus == PENDING;
	}
	
}
