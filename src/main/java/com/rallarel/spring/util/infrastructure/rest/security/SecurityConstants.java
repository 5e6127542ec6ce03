package com.rallarel.spring.util.infrastructure.rest.security;

/**
 * Security constants class. Contains all the constants used to represent the JWT tokens, access
 * tokens and Spring Bean qualifiers.
 *
 */
public class SecurityConstants {

  /**
   * Private constructor to hide the public constructor.
   */
  private SecurityConstants() {}


  /** Request attribute to store the jwt payload. */
  public static final String ATTRIBUTE_JWT_USER = "jwt_user";

  /** Jwt claim property used to store the user object. */
  public static final String JWT_CLAIM_PROPERTY_USER = "user";

  /** Http header key for the jw-token. This represent the JW-Token header. */
  public static final String HTTP_HEADER_JW_TOKEN = "JW-Token";

  /** OpenApi-Security scheme for the jw-token. */
  public static final String SECURITY_SCHEME_JW_TOKEN = "jw_token";

  /** Qualifier name for the jwt payload class bean qualifier. */
  public static final String QUALIFIER_JWT_PAYLOAD_CLASS = "JwtPayloadClass";

  /** Http header key for the access token. This represent the Access-Token header. */
  public static final String HTTP_HEADER_ACCESS_TOKEN = "Access-Token";

}
