package app.util;

import com.blogspot.fentaro.soundprofilestoggle.model.Plan;

import java.util.Comparator;

/**
 * Auxiliary class to sort a collection of Plan according to Plan time feature.
 * Null plans are ordered after all others.
 */
public class PlanTimeComparator {

	public static final Comparator<Plan> TIME_ORDER = new Comparator<Plan>() {

	    @Override
	    public int compare(Plan a, Plan b) {

		    // Nulls sort last: two nulls are equal, and a null sorts after any plan.
		    if (a == null && b == null) {
		        return 0;
		    }

		    if (a == null) {
		        return 1;
		    }

		    if (b == null) {
		        return -1;
		    }

		    int timeA = a.getTime();
		    int timeB = b.getTime();
		    // Compares instead of subtracting, so times near the int limits cannot flip the sign.
		    if (timeA == timeB) {
		        return 0;
		    }else if (timeA < timeB) {
		        return -1;
		    }

	        return 1;
	    }
	};
}
