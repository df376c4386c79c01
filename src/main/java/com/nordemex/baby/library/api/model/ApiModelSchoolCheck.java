package com.nordemex.baby.library.api.model;

/**
 * Statistics row; the app reads none of its fields.
 */
public class ApiModelSchoolCheck extends ApiModel {
}
