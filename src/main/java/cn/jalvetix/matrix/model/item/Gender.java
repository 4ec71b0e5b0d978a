/*
 * Two genders, each with a one-letter abbreviation returned by getAbbreviation.
 */
package cn.jalvetix.matrix.model.item;

public enum Gender {
	MALE("M"), FEMALE("F");
	private String mAbbreviation;

	private Gender(String abbreviation) {
		mAbbreviation = abbreviation;
	}

	public String getAbbreviation() {
		return mAbbreviation;
	}
}
