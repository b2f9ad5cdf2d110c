// Stand-in for AndroidX Credential Manager's clear-state failure.
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {}
