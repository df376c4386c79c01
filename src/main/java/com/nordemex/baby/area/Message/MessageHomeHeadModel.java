/*
 * Declares an empty model class that has no fields or methods.
 */
package com.nordemex.baby.area.Message;

public class MessageHomeHeadModel {

}
