package com.nordemex.baby.library.api.model;

import java.io.Serializable;

/**
 * Base of the API models. Serializable, so models can travel as intent extras.
 */
public class ApiModel implements Serializable {
}
