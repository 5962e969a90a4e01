/*
 * The display data a preview icon needs from an item.
 */
package com.obrara.ovjet.data;

public interface PreviewIconInterface
{
	String getImageUrl();
	String getName();
	String getDescription();
	String getVisualName();
	String getTagName();	
	String getBadge();
}
