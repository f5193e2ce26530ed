package uk.co.evrato.enmasse;

public final class R {
}
