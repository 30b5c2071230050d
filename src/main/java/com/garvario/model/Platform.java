package com.garvario.model;

/**
 * SocialManager acts only on SINA and TENC; GARVARIO matches none of its cases.
 */
public enum Platform {
	SINA, TENC, GARVARIO;
}
