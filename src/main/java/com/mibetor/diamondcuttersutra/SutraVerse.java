/*
 * Holds one verse's text together with its 1-based number across the whole part, as DetailActivity
 * builds each page for the list adapters.
 */
package com.mibetor.diamondcuttersutra;

class SutraVerse
{
	private String strVerse;
	private int iVerseNum;

	String getVerse(){
		return strVerse;
	}
	
	public int getVerseNum()
	{
		return iVerseNum;
	}
	
	public void setVerseNum(int iVerseNum)
	{
		this.iVerseNum = iVerseNum;
	}

	public void setVerse(String strVerse)
	{
		this.strVerse = strVerse;
	}
	
	SutraVerse(int iVerseNum, String strVerse)
	{
		this.iVerseNum = iVerseNum;
		this.strVerse = strVerse;
	}
}
