package net.calsato;

import com.google.android.gms.tasks.Task;

/**
 * Декларация методов получения задач
 */
public interface TaskSource {

    /**
     * Получение идентификатора
     *
     * @return задача, возвращающая идентификатор
     */
    Task getId();

    /**
     * Получение соответствующей задачи
     *
     * @param forceUpdate требуется ли принудительное обновление
     * @return Task задача
     */
    Task fetchTask(boolean forceUpdate);
}
