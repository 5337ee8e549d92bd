package core;

/**
 * Интерфейс для обновляемых объектов.
 */
public interface IUpdatable {
	void update();
}
