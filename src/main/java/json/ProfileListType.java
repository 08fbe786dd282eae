package json;

import com.blogspot.fentaro.soundprofilestoggle.model.Profile;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The Gson type of a list of profiles.
 */
public class ProfileListType extends TypeToken<List<Profile>> {

	public ProfileListType(Object outer) {
		super();
	}
}
