package uk.co.evrato.lvis;

public final class R {
}
