/*
 * Holds the preference file name and the keys for the main language, the reading position and the
 * parallel-view flag.
 */
package com.mibetor.diamondcuttersutra;

class Constants {

    static final String PREFERENCE_NAME = "com.mibetor.diamondcuttersutra";
    static final String SUTRA_MAIN_LANGUAGE = "SutraMainLanguage";
    static final String POSITION_CHAPTER = "POSITION_CHAPTER";
    static final String POSITION_PART = "POSITION_PART";
    static final String POSITION_VERSE = "POSITION_VERSE";
    static final String PARALLEL = "PARALLEL";

}
