/**
 * Groups ten int stat fields that start at zero, with no methods.
 */
public class Stats
{
    int hp;
    int mp;
    int atk;
    int def;
    int spd;
    int luck;
    int exp;
    int coins;
    int hpMax;
    int level;
}
