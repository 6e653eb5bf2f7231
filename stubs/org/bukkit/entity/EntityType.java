package org.bukkit.entity;

import java.util.function.BiFunction;

import org.bukkit.Location;

/**
 * Part of the stand-in Paper server (stubs/): the entity kinds that the plug-in names, each with
 * the class that the stand-in makes for it.
 */
public enum EntityType {
    /**
     * Calling create on PLAYER throws a NullPointerException in this stub, because it has no
     * factory; players are made only through the Player constructor.
     */
    PLAYER(null),
    ITEM(Item::new), ARROW(Arrow::new), SNOWBALL(Snowball::new), EGG(Egg::new),
    /**
     * Kinds built with Entity::new are plain Entity objects here, unlike Bukkit, where each kind
     * has its own interface, so an instanceof check for those interfaces never matches them.
     */
    EXPERIENCE_ORB(ExperienceOrb::new), FIREWORK(Entity::new), TRIDENT(Entity::new),
    SPLASH_POTION(Entity::new), LINGERING_POTION(Entity::new), THROWN_EXP_BOTTLE(Entity::new),
    BOAT(Boat::new), MINECART(Minecart::new), MINECART_CHEST(Minecart::new), MINECART_HOPPER(Minecart::new),
    ITEM_FRAME(Entity::new), GLOW_ITEM_FRAME(Entity::new), ARMOR_STAND(Entity::new), PAINTING(Entity::new),
    ZOMBIE(Monster::new), SKELETON(Monster::new), CREEPER(Monster::new), SPIDER(Monster::new),
    ENDERMAN(Monster::new), WITCH(Monster::new), BLAZE(Monster::new), GHAST(Monster::new),
    SLIME(Monster::new), ENDERMITE(Monster::new), SILVERFISH(Monster::new), PHANTOM(Monster::new),
    DROWNED(Monster::new), HUSK(Monster::new), STRAY(Monster::new), WITHER_SKELETON(Monster::new),
    ZOMBIFIED_PIGLIN(Monster::new), PIGLIN(Monster::new), PIGLIN_BRUTE(Monster::new), HOGLIN(Monster::new),
    ZOGLIN(Monster::new), MAGMA_CUBE(Monster::new), VEX(Monster::new), EVOKER(Monster::new),
    VINDICATOR(Monster::new), PILLAGER(Monster::new), RAVAGER(Monster::new), GUARDIAN(Monster::new),
    ELDER_GUARDIAN(Monster::new), SHULKER(Monster::new),
    COW(Animals::new), PIG(Animals::new), SHEEP(Animals::new), CHICKEN(Animals::new), HORSE(Animals::new),
    RABBIT(Animals::new), WOLF(Wolf::new), OCELOT(Animals::new), DONKEY(Animals::new), MULE(Animals::new),
    LLAMA(Animals::new), CAT(Animals::new), PARROT(Animals::new), FOX(Animals::new), BEE(Animals::new),
    TURTLE(Animals::new), PANDA(Animals::new), POLAR_BEAR(Animals::new), MUSHROOM_COW(Animals::new),
    GOAT(Animals::new), AXOLOTL(Animals::new);

    private final BiFunction<EntityType, Location, Entity> factory;

    EntityType(BiFunction<EntityType, Location, Entity> factory) {
        this.factory = factory;
    }

    /**
     * A new entity of this kind, not yet in its world.
     */
    public Entity create(Location location) {
        return factory.apply(this, location);
    }
}
