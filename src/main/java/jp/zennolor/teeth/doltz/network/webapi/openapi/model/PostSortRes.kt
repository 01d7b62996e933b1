/*
 * Declares an empty response type that has no fields.
 */
package jp.zennolor.teeth.doltz.network.webapi.openapi.model

class PostSortRes
